/*
 * Declares the backend's HTTP endpoints for Retrofit; ApiUtils turns this interface into a working
 * client, and each method returns a Call that performs the request only when executed or enqueued.
 * Relative paths such as "app/order" resolve under the base URL's path, paths starting with "/"
 * resolve from the host root, and a full URL ignores the base URL entirely. Calls made through
 * ApiUtils.getAPIService can carry headers pinned there. allocationV3List and the two rule-engine
 * methods instead take the access token as an explicit header argument.
 */
package net.talrarel.expresso.rest.retrofit;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.PUT;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

import java.util.ArrayList;
import java.util.Map;

import net.talrarel.expresso.rest.bean.Conflict;
import net.talrarel.expresso.rest.bean.Driver;
import net.talrarel.expresso.rest.bean.GpsDTO;
import net.talrarel.expresso.rest.bean.Notice;
import net.talrarel.expresso.rest.bean.Order;
import net.talrarel.expresso.rest.bean.TableDetail;
import net.talrarel.expresso.rest.bean.UpdatedCarData;
import net.talrarel.expresso.rest.bean.Version;
import net.talrarel.expresso.rest.dtobeans.AddressListDTO;
import net.talrarel.expresso.rest.dtobeans.AllocationDTO;
import net.talrarel.expresso.rest.dtobeans.AllocationListDTO;
import net.talrarel.expresso.rest.dtobeans.AllocationSettingDTO.AllocationSetDTO;
import net.talrarel.expresso.rest.dtobeans.BaseDTO;
import net.talrarel.expresso.rest.dtobeans.CarInfoDTO;
import net.talrarel.expresso.rest.dtobeans.CommonCode.CommonCodeDTO;
import net.talrarel.expresso.rest.dtobeans.CommonCode.CommonCodeRequest;
import net.talrarel.expresso.rest.dtobeans.EmptyCarListDTO;
import net.talrarel.expresso.rest.dtobeans.GenericDTO;
import net.talrarel.expresso.rest.dtobeans.PaymentDTO;
import net.talrarel.expresso.rest.dtobeans.PerformanceDTO;
import net.talrarel.expresso.rest.dtobeans.PerformancesDataDTO;
import net.talrarel.expresso.rest.dtobeans.ReplicaDTO;
import net.talrarel.expresso.rest.dtobeans.TableListDTOv2;

public interface APIService {
    @POST("api/v1/common/code")
    Call<CommonCodeDTO> CommonCode( @Body CommonCodeRequest commonCodeRequest);

    /**
     * An absolute URL, so this request goes to that host and port whatever base URL the client was
     * built with. The same GpsDTO type serves as both body and response.
     */
    @POST("https://gps.example:16312/")
    Call<GpsDTO> GpsCode(@Body GpsDTO gpsDTO);

    /**
     * A POST whose parameters travel in the query string through the map, not in a request body.
     */
    @POST("/api/v1/report/violation")
    Call<BaseDTO> NewsfeedContentsReport(@QueryMap Map<String, String> query);

    /**
     * Takes no arguments, so any identification must come from headers pinned on the client.
     */
    @POST("app/allocation/checker")
    Call<GenericDTO> NotifyServerOfCheckerDiscovery();

    /**
     * This method and the next hit the same endpoint with the same body. They differ only in how
     * the response is parsed: as a plain GenericDTO, or as a BaseDTO wrapping UpdatedCarData.
     */
    @POST("app/v2/allocation/accept")
    Call<GenericDTO> acceptAllocation( @Body MyParam param);

    @POST("app/v2/allocation/accept")
    Call<BaseDTO<UpdatedCarData>> acceptAllocationWithDataChange( @Body MyParam param);

    @POST("app/allocation/acceptBundleAllocationForApp")
    Call<AllocationListDTO> acceptBundleAllocationForApp( @Body MyParam param);

    @POST("app/allocation/delivery")
    Call<BaseDTO> allocateDeliveryToDriver( @Body MyParam param);

    @POST("app/allocation")
    Call<BaseDTO> allocateOrderToDriver( @Body MyParam param);

    @GET("app/v2/allocation")
    Call<AllocationListDTO> allocationList(@QueryMap Map<String, String> query);

    /**
     * Each ArrayList query argument is sent as one repeated key per element; for example carNo
     * ["A","B"] becomes carNo=A&carNo=B. Retrofit leaves out any query argument passed as null, so
     * optional filters can be skipped with null. The header name matches
     * ApiUtils.HEADER_TYPE_ACCESS_ID.
     */
    @GET("app/v3/allocation")
    Call<AllocationListDTO> allocationV3List( @Header("TalraRel-Access-Token") String accessToken,  @Query("carNo") ArrayList<String> carNo,  @Query("allocationType") ArrayList<String> allocationType,  @Query("driverId") String driverId,  @Query("sortColumn") String sortColumn,  @Query("sortOrder") String sortOrder,  @Query("evidenceYn") String evidenceYn,  @Query("startDate") String startDate,  @Query("endDate") String endDate,  @Query("searchText") String searchText);

    @POST("api/v1/payment/cancel")
    Call<BaseDTO<String>> cancelPayment( @Body MyParam param);

    /**
     * The response body is read as a bare Integer rather than a DTO wrapper.
     */
    @POST("app/userPwdChange")
    Call<Integer> changeUserPassword( @Body MyParam param);

    @GET("app/table/assign/check")
    Call<BaseDTO<ArrayList<Conflict>>> checkDataConflict(@QueryMap Map<String, String> query);

    /**
     * The leading slash makes this path resolve from the host root, dropping any path segment in
     * the base URL. The same applies to the other paths that start with "/".
     */
    @GET("/app/v2/check/replica")
    Call<ReplicaDTO> checkHash(@QueryMap Map<String, String> query);

    @GET("/app/invitation")
    Call<BaseDTO<TableDetail>> checkTableInvitation();

    /**
     * The car id is a long inserted into the path, so a caller must already hold a numeric id.
     */
    @DELETE("app/v2/allocation/public-cars/{publicCarId}")
    Call<GenericDTO> deleteEmptyCar( @Path("publicCarId") long publicCarId);

    @DELETE("app/order/{orderId}")
    Call<BaseDTO> deleteOrder( @Path("orderId") String orderId);

    /**
     * Three overloads of the same address resource, each adding one more path segment. With no
     * argument it requests the top level; with sido it requests the level under that sido; with
     * sido and sidogu it goes one level deeper.
     */
    @GET("api/v1/address/")
    Call<AddressListDTO> getAddrCodeList();

    @GET("api/v1/address/{sido}")
    Call<AddressListDTO> getAddrCodeList( @Path("sido") String sido);

    @GET("api/v1/address/{sido}/{sidogu}")
    Call<AddressListDTO> getAddrCodeList( @Path("sido") String sido,  @Path("sidogu") String sidogu);

    @POST("app/allocation/getAllocation")
    Call<AllocationDTO> getAllocationDetail( @Body MyParam message);

    @POST("app/allocation/getNoneImageAllocationList")
    Call<AllocationListDTO> getAllocationListNonInvoice( @Body MyParam param);

    /**
     * A PUT carrying only the token header, against the same config resource that the GET below
     * reads. Both calls parse the reply as AllocationSetDTO.
     */
    @PUT("/rule-engine/config/rest")
    Call<AllocationSetDTO> getAllocationsetting( @Header("TalraRel-Access-Token") String accessToken);

    @GET("rule-engine/config/rest")
    Call<AllocationSetDTO> getAllocationsettingLookup( @Header("TalraRel-Access-Token") String accessToken);

    @GET("/app/v2/getVersion")
    Call<Version> getAppVersion();

    /**
     * Combines a path id with a request body in one POST.
     */
    @POST("app/v2/account/car/{carId}")
    Call<CarInfoDTO> getCarData( @Path("carId") String carId,  @Body MyParam param);

    @GET("app/table/drivers")
    Call<BaseDTO<ArrayList<Driver>>> getDriverListOfTable(@QueryMap Map<String, String> query);

    @GET("app/v2/allocation/public-cars")
    Call<EmptyCarListDTO> getEmptyCarList();

    @POST("join/table/getTableInfo")
    Call<TableListDTOv2> getMyTablesList();

    @GET("app/v2/allocation/open")
    Call<AllocationListDTO> getOpenFreightList(@QueryMap Map<String, String> query);

    /**
     * Mixes a path segment with extra query parameters taken from the map.
     */
    @GET("app/order/{orderId}")
    Call<BaseDTO<Order>> getOrderDetail(@Path("orderId") String orderId, @QueryMap Map<String, String> query);

    @GET("app/order")
    Call<BaseDTO<ArrayList<Order>>> getOrderList(@QueryMap Map<String, String> query);

    @GET("app/table/drivers/delivery")
    Call<BaseDTO<ArrayList<Driver>>> getOrderPassDriverListOfTable(@QueryMap Map<String, String> query);

    @GET("api/v1/payment/account")
    Call<PaymentDTO> getPaymentData();

    @GET("app/v2/purchaseSales/performance/{seq}")
    Call<PerformanceDTO> getPerformanceDetail( @Path("seq") long seq,  @QueryMap Map<String, String> query);

    @GET("app/v2/purchaseSales/performance")
    Call<PerformancesDataDTO> getPerformancesList( @QueryMap Map<String, String> query);

    @GET("api/ver1/notice/popup")
    Call<BaseDTO<Notice>> getPopupNoti();

    @POST("app/order")
    Call<BaseDTO<Order>> registOrder( @Body MyParam param);

    @POST("app/v2/purchaseSales/performance")
    Call<GenericDTO> registPerformance( @Body MyParam param);

    @POST("app/v2/allocation/public-cars")
    Call<GenericDTO> registerEmptyCar( @Body MyParam param);

    @POST("app/v2/allocation/reject")
    Call<GenericDTO> rejectAllocation( @Body MyParam param);

    /**
     * Closes an allocation through query parameters on a POST, with no body.
     */
    @POST("app/allocation/status/complete")
    Call<GenericDTO> requestCloseAllocation(@QueryMap Map<String, String> query);

    /**
     * Updates the performance identified by seq, with the changed values sent as query parameters,
     * not as a body.
     */
    @PUT("app/v2/purchaseSales/performance/{seq}")
    Call<GenericDTO> revisePerformance( @Path("seq") long seq,  @QueryMap Map<String, String> query);
}
