// Stand-in for the WeChat app behind IWXAPI: it records the app ids registered and the requests
// sent, so a run can read what was shared, and prints one line for each. The API level it
// reports allows the timeline unless the system property wx.api.level gives another.
package com.tencent.mm.sdk.openapi;

import java.util.ArrayList;
import java.util.List;

public class WXAppStandIn implements IWXAPI {

	public static final List<String> registered = new ArrayList<String>();
	public static final List<SendMessageToWX.Req> sent = new ArrayList<SendMessageToWX.Req>();

	@Override
	public boolean registerApp(String appId) {
		registered.add(appId);
		System.out.println("WeChat stand-in: registered " + appId);
		return true;
	}

	@Override
	public boolean sendReq(SendMessageToWX.Req req) {
		sent.add(req);
		System.out.println("WeChat stand-in: scene " + req.scene + " got \"" + req.message.title
				+ "\" " + req.message.mediaObject.webpageUrl);
		return true;
	}

	@Override
	public int getWXAppSupportAPI() {
		return Integer.decode(System.getProperty("wx.api.level", "0x21020001"));
	}
}
