// Stand-in for the core chat library, which cannot be had: a text the visitor sends.
package cn.xiaoneng.coreapi;

public class TextMessageBody {

	public String textmsg;
	public int fontsize;
	public String color;
	public boolean italic;
	public boolean bold;
	public boolean underline;
}
