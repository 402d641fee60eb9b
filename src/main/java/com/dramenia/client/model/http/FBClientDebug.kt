package com.dramenia.client.model.http

import com.dramenia.client.network.BaseRetrofitClient

/**
 * The debug server's services. The tree names no debug hosts, so they use the same bases as
 * FBClient. `service` has its own type, so that Koin keeps it apart from FBClient.service.
 */
object FBClientDebug : BaseRetrofitClient() {
    val service by lazy { FBDebugService(getService(FBService::class.java)) }
    val service2 by lazy { getService2(FBService::class.java) }
    val service3 by lazy { getService3(FBService::class.java) }
    val service4 by lazy { getService4(FBService::class.java) }
    val service5 by lazy { getService5(FBService::class.java) }
    val service6 by lazy { getService6(FBService::class.java) }
    val service7 by lazy { getService7(FBService::class.java) }
    val serviceVIP by lazy { getServiceVIP(FBService::class.java) }
    val serviceVIP2 by lazy { getServiceVIP2(FBVipService::class.java) }
}

class FBDebugService(service: FBService) : FBService by service
