package chat.client.model;

import java.util.List;
import java.util.Map;

/**
 * One server answer: statusCode 8 is success, and only then is the result kept, as a map or a
 * list.
 */
public class ChatResult {
	private int statusCode;
	private String msg;
	private Map resultMap;
	private List resultList;

	public boolean isSuccess() {
		return statusCode == 8;
	}

	public Map getData() {
		return resultMap;
	}

	public List getList() {
		return resultList;
	}

	public int getCode() {
		return statusCode;
	}

	public String getMessage() {
		return msg;
	}

	public void setStatusCode(int statusCode) {
		this.statusCode = statusCode;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public void setResultMap(Map resultMap) {
		this.resultMap = resultMap;
	}

	public void setResultList(List resultList) {
		this.resultList = resultList;
	}

	@Override
	public String toString() {
		return "ChatResult{statusCode=" + statusCode + ", msg=" + msg + ", result=" + (resultMap != null ? resultMap : resultList) + "}";
	}
}
