// Small working replacement of xUtils 2's ResponseInfo: carries the answer of a request to onSuccess.
package com.lidroid.xutils.http;

public class ResponseInfo<T> {

    /** The response body text. */
    public T result;
}
