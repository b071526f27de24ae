// Stand-in for cn.bingoogolapple.qrcode.core.BarcodeType (BGAQRCode, not served): which codes the
// scanner looks for. The app asks for every type.
package cn.bingoogolapple.qrcode.core;

public enum BarcodeType {
    ALL
}
