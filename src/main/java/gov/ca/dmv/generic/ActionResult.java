/*
 * Holds the outcome of an action: an int code meant to be one of the RESULT_ constants, plus an
 * optional exception and reason text. Each constructor fills the code and then as many of the
 * other two fields as it takes. The no-argument constructor sets RESULT_NOTSET and leaves
 * exception and reason null.
 */
package gov.ca.dmv.generic;

public class ActionResult {
  public static final int RESULT_NOTSET = 0;
  public static final int RESULT_SUCCESS = 1;
  public static final int RESULT_FAILURE_PERMISSIONS = 2;
  public static final int RESULT_FAILURE_OTHER = 3;

  /**
   * Not checked against the constants, so setCode and the int constructors accept any value.
   */
  private int code;
  private Exception exception;
  private String reason;

  public ActionResult() {
    this.code = RESULT_NOTSET;
  }

  public ActionResult(int result) {
    this.code = result;
  }

  public ActionResult(int result, Exception exception) {
    this.code = result;
    this.exception = exception;
  }

  public ActionResult(int result, Exception exception, String reason) {
    this.code = result;
    this.exception = exception;
    this.reason = reason;
  }

  public int getCode() {
    return code;
  }

  public void setCode(int result) {
    this.code = result;
  }

  public Exception getException() {
    return exception;
  }

  public void setException(Exception exception) {
    this.exception = exception;
  }

  public String getReason() {
    return reason;
  }

  public void setReason(String reason) {
    this.reason = reason;
  }
}
