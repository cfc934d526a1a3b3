// Stand-in for the core chat library, which cannot be had: a recorded video the visitor sends.
package cn.xiaoneng.coreapi;

public class VideoMessageBody {

	public String videolocal;
	public String firstImg;
}
