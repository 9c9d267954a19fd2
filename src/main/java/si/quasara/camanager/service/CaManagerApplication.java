package si.quasara.camanager.service;

import java.util.Collections;
import java.util.Set;

import javax.ws.rs.core.Application;

/**
 * Serves the one CaManagerWebServiceImpl, so what is uploaded stays for later requests.
 */
public class CaManagerApplication extends Application {

    /**
     * Created once for the application. A resource created per request would start with an empty
     * map and lose every upload.
     */
    private final Set<Object> singletons = Collections.singleton(new CaManagerWebServiceImpl());

    @Override
    public Set<Object> getSingletons() {
        return singletons;
    }
}
