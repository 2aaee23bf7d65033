package mivavo.lib.common;

/**
 * Request/response envelope passed between the controllers and their handlers (as Message.obj).
 */
public class WebserviceMess {
	/**
	 * data is untyped, so the receiver casts it to whatever the sender stored.
	 */
	private int messId;
	private Object data;
	/**
	 * 200 OK, 300 no storage, 1 failure.
	 */
	private int errorCode;

	public int getMessId() {
		return messId;
	}

	public void setMessId(int messId) {
		this.messId = messId;
	}

	public Object getData() {
		return data;
	}

	public void setData(Object data) {
		this.data = data;
	}

	public void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}
}
