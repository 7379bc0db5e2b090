/*
 * Runs UpgradeService2's plain HTTP download on a worker thread and reports through the service's
 * handler: what 1 when downloadFile returns true, what 0 when it throws.
 */
package com.bellenix.rtv.data.upgrade;

final class DownloadRunnable implements Runnable {
    final UpgradeService2 service;

    DownloadRunnable(UpgradeService2 service) {
        this.service = service;
    }

    @Override
    public final void run() {
        try {
            if (UpgradeService2.downloadFile(service.verInfo.url, service.apkFile)) {
                service.message.what = 1;
                service.handler.sendMessage(service.message);
            }
        } catch (Exception e) {
            e.printStackTrace();
            service.message.what = 0;
            service.handler.sendMessage(service.message);
            UpgradeManager.downloading = false;
        }
    }
}
