package cn.quabevio.utils.retrofit.service

/**
 * Created by RetrofitFactory with the other services; no caller sends a request through it yet.
 */
interface FirService
