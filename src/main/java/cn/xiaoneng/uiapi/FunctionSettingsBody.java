package cn.xiaoneng.uiapi;

/**
 * One entry of the input bar's function grid.
 */
public class FunctionSettingsBody {

	/**
	 * A drawable id; functionName decides what a tap does in XNCallBack.
	 */
	public int functionIcon;
	public String functionName;
	public int functionPosition;
}
