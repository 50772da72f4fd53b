// Stand-in for the real Tencent Open SDK exception (QQ API service, not rebuilt).
// Used by utils.ShareToQQUtil (only as a type in IRequestListener).
package com.tencent.open;

public class HttpStatusException extends Exception {
}
