package entity;

import java.io.Serializable;

/**
 * A message from the platform to the user. It travels to MessageDetailActivity as the extra
 * "message".
 */
public class Message implements Serializable {
	private static final long serialVersionUID = 1L;

	public String title;
	public String content;
	/**
	 * "yyyy-MM-dd HH:mm:ss"
	 */
	public String time;
	public boolean read;
}
