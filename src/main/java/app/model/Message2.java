package app.model;

/**
 * Base chat message; each subclass fixes side and type in its constructor.
 */
public class Message2 {
	// 发送方（0：自己的，1：机器人，3：系统）
	private int side;
	private String type;
	private String name;
	private String content;
	private String time2;
	private Integer length;
	private Integer time;
	private String url;
	
	public String getTime() {
		return time2;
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

	/**
	 * getId and setId use the Integer field time, while getTime and setTime use the String time2.
	 */
	public Integer getId() {
		return time;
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

	public void setTime(String time2) {
		this.time2 = time2;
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

	public void setId(Integer time) {
		this.time = time;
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
