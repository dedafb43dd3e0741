package com.drabedex.sleepmusic.proguard;

import com.squareup.okhttp.ConnectionSpec;
import com.squareup.okhttp.internal.Internal;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.ProtocolException;
import java.net.UnknownServiceException;
import java.security.cert.CertificateException;
import java.util.Arrays;
import java.util.List;

import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLProtocolException;
import javax.net.ssl.SSLSocket;

public final class TlsSpecSelector {
    private final List<ConnectionSpec> connectionSpecs;
    private int nextModeIndex = 0;
    private boolean fallback;
    private boolean fallbackPossible;

    public TlsSpecSelector(List<ConnectionSpec> connectionSpecs) {
        this.connectionSpecs = connectionSpecs;
    }

    /**
     * Configures the supplied {@link SSLSocket} with the next compatible
     * {@link ConnectionSpec}. Returns the selected connection spec.
     *
     * @throws UnknownServiceException when no TLS connection spec can be found for the SSLSocket.
     */
    public ConnectionSpec selectSpec(SSLSocket sslSocket) throws UnknownServiceException {
        ConnectionSpec tlsConfiguration = null;
        for (int i = nextModeIndex, size = connectionSpecs.size(); i < size; i++) {
            ConnectionSpec connectionSpec = connectionSpecs.get(i);
            if (connectionSpec.isCompatible(sslSocket)) {
                tlsConfiguration = connectionSpec;
                nextModeIndex = i + 1;
                break;
            }
        }
        if (tlsConfiguration == null) {
            throw new UnknownServiceException(
                    "Unable to find acceptable protocols. isFallback=" + fallback
                            + ", modes=" + connectionSpecs
                            + ", supported protocols=" + Arrays.toString(sslSocket.getEnabledProtocols()));
        }

        fallbackPossible = isCompatible(sslSocket);
        Internal.instance.apply(tlsConfiguration, sslSocket, fallback);

        return tlsConfiguration;
    }

    /**
     * Returns true if the socket, as configured by a previous call to {@link #selectSpec}, should be
     * retried after a failure to connect.
     */
    public boolean shouldRetry(IOException e) {
        fallback = true;

        // 回退适用于正在使用错误的协议时,若fallback无用,那么就不必进行回退处理
        return fallbackPossible //是否还有可用的配置
                && !(e instanceof ProtocolException) //如果是协议的问题
                && !(e instanceof InterruptedIOException) //如果是中断或超时
                && (!(e instanceof SSLHandshakeException) || !(e.getCause() instanceof CertificateException)) //如果是证书问题
                && !(e instanceof SSLPeerUnverifiedException) //对端未通过验证
                && (e instanceof SSLHandshakeException //其他握手问题或SSL协议不支持
                || e instanceof SSLProtocolException);
    }

    private boolean isCompatible(SSLSocket socket) {
        // True if any remaining connection spec is compatible with the socket.
        for (int i = nextModeIndex, size = connectionSpecs.size(); i < size; i++) {
            if (connectionSpecs.get(i).isCompatible(socket)) {
                return true;
            }
        }
        return false;
    }
}
