// Stand-in for the core chat library, which cannot be had: a system message the visitor sends (53: a rating).
package cn.xiaoneng.coreapi;

public class SystemMessageBody {

	public int msgsubtype;
	public int score;
	public int solvestatus;
	public String proposal;
	public boolean isonlyone;
}
