package app.listeners;

import app.net.frame.AppCoroutineScope;
import app.net.frame.SslEngineInput;

/**
 * 合并 AppCoroutineScope 与 SslEngineInput 两个接口。
 */
public interface CombinedCallback extends AppCoroutineScope, SslEngineInput {

}
