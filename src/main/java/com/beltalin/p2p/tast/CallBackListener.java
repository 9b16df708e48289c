package com.beltalin.p2p.tast;

/**
 * Callback with a success signal that carries no payload, and a failure code.
 * <p>
 * It is also the one callback type that the other version's requests (api.*, data.*, model.*)
 * take. The program's network layer (BaseTast) hands a request only the reply or an error code
 * (-1: no network or no answer; else the server's code, whose message JSONApi already shows as a
 * toast), so this carries all a screen can be told. After onResponseOK the screen reads what the
 * request brought from the request object's getters, as the program's screens do with IUser.
 */
public  interface CallBackListener {
    public void onResponseOK();
    public void onResponseErro(int code);
}
