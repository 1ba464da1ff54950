// Stand-in for the HTTP detector SDK's config declaration: the API interface that reads the
// detector's sampling settings through CloudConfig.create.
package com.heytap.nearx.http.detector.config;

import com.umeng.cloudconfig.impl.ConfigId;
import com.umeng.cloudconfig.impl.Observable;

@ConfigId("http_detector")
public interface DetectorService {
   Observable<DetectorEntity> observeEntity();

   DetectorEntity getEntity();
}
