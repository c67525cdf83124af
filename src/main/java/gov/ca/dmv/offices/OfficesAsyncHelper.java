/*
 * Declares a public class in the offices package with no fields or methods.
 */
package gov.ca.dmv.offices;

public class OfficesAsyncHelper {

}
