/*
 * Gives a fragment the string tag the activity uses to find it.
 */
package gov.ca.dmv.abstracts;

public interface IHasFragmentTag {
    public String getFragmentTag();
    public void setFragmentTag(String tag);
}
