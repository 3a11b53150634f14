/*
 * Supplies the selected pad's DeviceInfo from three sources: a cached field named memory, a second
 * cached field named disk, and a network fetch. memory() and disk() each emit their field's
 * current value, which may be null, and then complete. network() fetches the camera list on the IO
 * scheduler, keeps only the devices whose sn equals the selected pad, and stores each match in
 * both fields. Every source passes through logSource, which logs whether a value was present. A
 * caller can therefore try the cheap sources first and fall back to the network.
 */
package com.qihoo360.homecamera.mobile.model;

import android.text.TextUtils;

import com.qihoo360.homecamera.mobile.core.net.Api;
import com.qihoo360.homecamera.mobile.entity.DeviceInfo;
import com.qihoo360.homecamera.mobile.entity.DeviceInfoList;
import com.qihoo360.homecamera.mobile.utils.CLog;
import com.qihoo360.homecamera.mobile.utils.Preferences;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class DeviceInfoModel {
    /**
     * Both caches start null and are filled only by network()'s doOnNext. clearMemory resets
     * memory alone, so disk keeps its last network value.
     */
    private DeviceInfo memory = null;
    private DeviceInfo disk = null;

    public DeviceInfoModel() {
    }

    public void clearMemory() {
        memory = null;
    }

    /**
     * The field is read when a subscriber subscribes, not when the Observable is built, so later
     * subscribers see values cached by later network calls. No scheduler is set, so the value is
     * emitted on the subscribing thread.
     */
    public Observable<DeviceInfo> memory() {
        return Observable.<DeviceInfo>create(new Observable.OnSubscribe<DeviceInfo>() {
            @Override
            public void call(Subscriber<? super DeviceInfo> subscriber) {
                subscriber.onNext(memory);
                subscriber.onCompleted();
            }
        }).compose(logSource("Memory"));
    }

    public Observable<DeviceInfo> disk() {
        return Observable.create(new Observable.OnSubscribe<DeviceInfo>() {
            @Override
            public void call(Subscriber<? super DeviceInfo> subscriber) {
                subscriber.onNext(disk);
                subscriber.onCompleted();
            }
        }).compose(logSource("DISK"));
    }

    public Observable<DeviceInfo> network() {
        return Observable.create(new Observable.OnSubscribe<DeviceInfoList>() {
            @Override
            public void call(Subscriber<? super DeviceInfoList> subscriber) {
                // Runs on an IO thread because of the subscribeOn below. The camera list is
                // requested with argument 0.
                DeviceInfoList deviceInfoList = Api.Camera.getCameraList(0);
                String currentPadSn = Preferences.getSelectedPad();
                CLog.d(deviceInfoList.toJson());
                subscriber.onNext(deviceInfoList);
                subscriber.onCompleted();
            }
        })
                .subscribeOn(Schedulers.io())
                .flatMap(new Func1<DeviceInfoList, Observable<DeviceInfo>>() {
                    @Override
                    public Observable<DeviceInfo> call(DeviceInfoList deviceInfoList) {
                        // Turns the device array into one emission per device. An empty array
                        // emits nothing, and the stream simply completes.
                        return Observable.from(deviceInfoList.data.device);
                    }
                })
                .filter(new Func1<DeviceInfo, Boolean>() {
                    @Override
                    public Boolean call(DeviceInfo deviceInfo) {
                        // The preference is read again for each device, so every device is
                        // compared with the current selection. If no device matches, the stream
                        // completes empty and both caches keep their old values.
                        String currentPadSn = Preferences.getSelectedPad();
                        return TextUtils.equals(deviceInfo.sn, currentPadSn);
                    }
                })
                .doOnNext(new Action1<DeviceInfo>() {
                    @Override
                    public void call(DeviceInfo deviceInfo) {
                        // Writes both caches. If two devices match, the later one overwrites the
                        // earlier.
                        disk = deviceInfo;
                        memory = deviceInfo;
                    }
                })
                .compose(logSource("NETWORK"));
    }

    Observable.Transformer<DeviceInfo, DeviceInfo> logSource(final String source) {
        return new Observable.Transformer<DeviceInfo, DeviceInfo>() {
            @Override
            public Observable<DeviceInfo> call(Observable<DeviceInfo> deviceInfoObservable) {
                return deviceInfoObservable.doOnNext(new Action1<DeviceInfo>() {
                    @Override
                    public void call(DeviceInfo deviceInfo) {
                        // memory() and disk() can emit null, so both the null case and the present
                        // case are logged, and nothing is filtered out.
                        if (deviceInfo == null) {
                            CLog.d(source + " does not have any data.");
                        } else {
                            CLog.d(source + " has the data you are looking for!");
                        }
                    }
                });
            }
        };
    }

}
