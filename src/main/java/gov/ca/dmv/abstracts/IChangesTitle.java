/*
 * Lets a screen set its title by resource id and report it back.
 */
package gov.ca.dmv.abstracts;

public interface IChangesTitle {
    public void setDisplayTitle(int titleId);
    public String getDisplayTitle();
    public int getDisplayTitleId();
}
