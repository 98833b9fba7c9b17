package com.smart.utilitty.clean

typealias PresenterProvider<T> = javax.inject.Provider<T>
