package cn.xiaoneng.image;

/**
 * 图片类型
 *
 */
public enum ImageLoaderType{
	Photo,	// 头像
	Normal,	// 普通图片
	Local,   // 本地图片 
}
