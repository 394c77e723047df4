// Stand-in for the Tencent XG push SDK, which no registry serves: a notification click. The
// stand-in shows no notifications of its own, so it never reports one.
package com.tencent.android.tpush;

public class XGPushClickedResult {
}
