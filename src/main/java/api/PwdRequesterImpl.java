package api;

import com.beltalin.p2p.entity.UserImpl;
import com.beltalin.p2p.tast.CallBackListener;

/**
 * The other version's account requests, over the program's: the login is UserImpl's.
 */
public class PwdRequesterImpl implements PwdRequester {

	@Override
	public void login(String loginName, String password, CallBackListener listener, String tag) {
		new UserImpl().login(loginName, password, listener, tag);
	}
}
