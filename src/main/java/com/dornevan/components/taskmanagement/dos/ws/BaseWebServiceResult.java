package com.dornevan.components.taskmanagement.dos.ws;

/**
 * Result of a set call to the web service. result and resultMessage come from the response (or
 * its SOAP fault); status and details are filled locally when the call itself fails. Subclasses
 * add their own fields and decide what counts as success.
 */
public abstract class BaseWebServiceResult {

	private String result;
	private String resultMessage;
	private String status;
	private String details;

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}

	public String getResultMessage() {
		return resultMessage;
	}

	public void setResultMessage(String resultMessage) {
		this.resultMessage = resultMessage;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getDetails() {
		return details;
	}

	public void setDetails(String details) {
		this.details = details;
	}

	/**
	 * Empties every field, so a reused object keeps nothing from an earlier call.
	 */
	public void clear() {
		this.status = "";
		this.details = "";
		doClear();
	}

	/**
	 * Takes every value of base, which must be of the same concrete type as this object.
	 */
	public void copy(BaseWebServiceResult base) {
		this.result = base.getResult();
		this.resultMessage = base.getResultMessage();
		this.status = base.getStatus();
		this.details = base.getDetails();
		doCopy(base);
	}

	public abstract boolean isSuccess();

	/**
	 * Clears result, resultMessage and the subclass fields.
	 */
	protected abstract void doClear();

	/**
	 * Copies the subclass fields from base.
	 */
	protected abstract void doCopy(BaseWebServiceResult base);

	@Override
	public String toString() {
		return String.format("%s [result=%s, resultMessage=%s, status=%s, details=%s]", getClass().getSimpleName(), result,
				resultMessage, status, details);
	}
}
