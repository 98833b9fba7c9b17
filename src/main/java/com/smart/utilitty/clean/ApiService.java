package com.smart.utilitty.clean;

public interface ApiService {
  Holder DEFAULT = Holder.INSTANCE;

  /**
   * Posts the given string as a plain-text body to the service root path.
   */
  @HttpPost("/")
  @HttpHeaders({"Content-Type: text/plain", "X-TARGET: 708"} )
  HttpCall<Object> fetchPage(@HttpBody String checkCondition);

  final class Holder {
    static final Holder INSTANCE = new Holder();

    private Holder() { }
  }
}
