/*
 * Pairs an ActionResult, created in the NOTSET state by either constructor, with a Callback, and
 * execute hands the current result to that callback.
 */
package gov.ca.dmv.generic;

public class ActionCallback {
  private ActionResult result;
  private ActionCallback.Callback callback;

  public interface Callback {
    void perform(ActionResult result);
  }

  public ActionCallback() {
    this.result = new ActionResult();
  }

  public ActionCallback(ActionCallback.Callback callback) {
    this();
    this.callback = callback;
  }

  public ActionResult getResult() {
    return result;
  }

  public void setResult(ActionResult result) {
    this.result = result;
  }

  /**
   * Needs the Callback constructor; the no-argument one leaves callback unset.
   */
  public void execute() {
    callback.perform(result);
  }
}
