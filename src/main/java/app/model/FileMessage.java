/*
 * Chat message of type "file" with side 0, stamped with the current time when it is built. It
 * holds file metadata as plain strings: name, size, save path, thumbnail and download URL. Each
 * field starts null and changes only through its setter, and no accessor checks or converts
 * values.
 */
package app.model;

import chat.client.util.ValueConverter;

/**
 * <pre>
 * File对象的封装
 * </pre>
 * 
 */
public class FileMessage extends BaseMessage {
	private String fileName;
	private String fileSize;
	private String savePath;
	private String thumbnail;
	private String fileUrl;

	public FileMessage() {
		this.setSide(0);
		this.setType("file");
		this.setTime(ValueConverter.getCurrentTime());
	}

	public String getFileName() {
		return fileName;
	}

	public String getFileSize() {
		return fileSize;
	}

	public String getSavePath() {
		return savePath;
	}

	public String getThumbnail() {
		return thumbnail;
	}

	public String getFileUrl() {
		return fileUrl;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public void setFileSize(String fileSize) {
		this.fileSize = fileSize;
	}

	public void setSavePath(String savePath) {
		this.savePath = savePath;
	}

	public void setThumbnail(String thumbnail) {
		this.thumbnail = thumbnail;
	}

	public void setFileUrl(String fileUrl) {
		this.fileUrl = fileUrl;
	}
}
