package cn.xiaoneng.entity;

/**
 * One emoji: its drawable and its code in the text, such as "[微笑]". The delete key has an empty
 * code.
 */
public class ChatEmojiBody {

	/**
	 * A drawable resource id.
	 */
	private int id;
	private String character;

	public ChatEmojiBody(int id, String character) {
		this.id = id;
		this.character = character;
	}

	public int getId() {
		return id;
	}

	public String getCharacter() {
		return character;
	}
}
