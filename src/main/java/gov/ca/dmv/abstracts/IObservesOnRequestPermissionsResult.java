/*
 * Receives permission request results, with unchanged arguments, forwarded from the hosting
 * activity to registered fragments.
 */
package gov.ca.dmv.abstracts;

public interface IObservesOnRequestPermissionsResult {
    void obsOnRequestPermissionsResult(int requestCode,
                                       String[] permissions,
                                       int[] grantResults);
}
