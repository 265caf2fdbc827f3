/*
 * Plain mutable holder for one chat row that the conversation list shows. Every field has one
 * getter and one setter with no checks, and fields that were never set stay at their defaults.
 */
package app.model;

/**
 * Base chat message; each subclass fixes side and type in its constructor.
 */
public class BaseMessage {
	// 发送方（0：自己的，1：机器人，3：系统）
	private int side;
	private String type;
	private String name;
	private String content;
	private String time;
	/**
	 * Boxed, like id, so it stays null until set. Callers that unbox it must check for null first.
	 */
	private Integer length;
	private Integer id;
	private String url;
	
	public String getTime() {
		return time;
	}

	public Integer getLength() {
		return length;
	}

	public String getContent() {
		return content;
	}

	public String getType() {
		return type;
	}

	public Integer getId() {
		return id;
	}

	public String getUrl() {
		return url;
	}

	public int getSide() {
		return side;
	}

	public String getName() {
		return name;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public void setLength(Integer length) {
		this.length = length;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setSide(int side) {
		this.side = side;
	}

	public void setName(String name) {
		this.name = name;
	}

}
