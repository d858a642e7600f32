package com.ixmenex.common.webservice;

import okhttp3.Request;

/**
 * Describes one REST service for {@link UsRetrofit#build}: its Retrofit interface, its base URL and the
 * headers every request of it carries.
 */
public interface AbstServiceSpec {
    /** The Retrofit interface of the service. */
    Class getServiceClass();

    String getServiceName();

    /** Base URL of the service (kept as written; {@link UsRetrofit#serverUrl} redirects it at request time). */
    String getUrl();

    /** Called for every request of the service, e.g. to add the session headers. */
    void requestBuild(Request.Builder request);
}
