package prj.iyinghun.platform.sdk.iapi;

/**
 * 平台回调, 与 union SDK 的回调相同, 一个回调可同时用于两层.
 */
public interface ICallback extends com.jaltano.sdk.union.iapi.ICallback {
}
