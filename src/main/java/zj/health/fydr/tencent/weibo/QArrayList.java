/*
 * Parameter list whose add skips any pair whose value QStrOperate.hasValue rejects, so optional
 * parameters can be added without checks.
 */
package zj.health.fydr.tencent.weibo;

import java.util.ArrayList;

import org.apache.http.NameValuePair;

public class QArrayList extends ArrayList<NameValuePair>{

	private static final long serialVersionUID = 1L;
	
	@Override
	public boolean add(NameValuePair e) {
		if(QStrOperate.hasValue(e.getValue())){
			return super.add(e);
		}else{
			// Returning false tells the caller the pair was not stored.
			return false;
		}
	}
}
