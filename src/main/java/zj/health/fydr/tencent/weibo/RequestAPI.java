package zj.health.fydr.tencent.weibo;

import java.util.List;

import org.apache.http.NameValuePair;

/**
 * Transport used by the API classes to send authorized GET, POST and multipart file requests and
 * return the raw response body.
 */
public interface RequestAPI{
	
	/**
	 * 读数据
	 * @param urlString 读取的URL地址  
	 * @param list 参数列表
	 * @param OAuth
	 * @return 服务器返回的数据
	 * @throws Exception
	 */
	public String getResource(String urlString,  List<NameValuePair> list, OAuth OAuth) throws Exception;

	/**
	 * 发送数据
	 * @param urlString
	 * @param params
	 * @param OAuth
	 * @return 服务器返回的数据
	 * @throws Exception
	 */
	public String postContent(String urlString,  List<NameValuePair> params, OAuth OAuth) throws Exception;
	
	/**
	 * 发送文件
	 * @param urlString
	 * @param params
	 * @param files 文件列表 
	 * @param OAuth
	 * @return 服务器返回的数据
	 * @throws Exception
	 */
	public String postFile(String urlString, List<NameValuePair> params, List<NameValuePair> files, OAuth OAuth) throws Exception;
	
	/** 
	 * 关闭Http连接
	 */
	public void shutdownConnection();
}
