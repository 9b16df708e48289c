package com.beltalin.p2p.tast;

/**
 * Callback with a success signal that carries no payload, and a failure code.
 */
public  interface CallBackListener {
    public void onResponseOK();
    public void onResponseErro(int code);
}
