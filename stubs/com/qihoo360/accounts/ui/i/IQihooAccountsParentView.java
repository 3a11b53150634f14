// Stand-in for the 360 account SDK (sign-in service, not available here): a view that knows the accounts container it sits in.
package com.qihoo360.accounts.ui.i;

import com.qihoo360.accounts.ui.v.IContainer;

public interface IQihooAccountsParentView {

    IContainer getContainer();
}
