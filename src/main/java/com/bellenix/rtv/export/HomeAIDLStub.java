package com.bellenix.rtv.export;

import android.os.Binder;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class HomeAIDLStub extends Binder implements HomeAIDL {

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        switch (code) {
            case 1: {
                data.enforceInterface("com.bellenix.rtv.export.HomeAIDL");
                this.onFirstEvent();
                reply.writeNoException();
                return true;
            }
            case 2: {
                data.enforceInterface("com.bellenix.rtv.export.HomeAIDL");
                this.onSecondEvent();
                reply.writeNoException();
                return true;
            }
            case 3: {
                data.enforceInterface("com.bellenix.rtv.export.HomeAIDL");
                this.onThirdEvent();
                reply.writeNoException();
                return true;
            }
            case 4: {
                data.enforceInterface("com.bellenix.rtv.export.HomeAIDL");
                this.onFourthEvent();
                reply.writeNoException();
                return true;
            }
            case 1598968902: {
                reply.writeString("com.bellenix.rtv.export.HomeAIDL");
                return true;
            }
            default: {
                return super.onTransact(code, data, reply, flags);
            }
        }
    }
}
