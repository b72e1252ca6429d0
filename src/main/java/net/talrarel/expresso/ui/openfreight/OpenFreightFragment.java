/*
 * Shows a pull-to-refresh list of open freight allocations loaded from the API, optionally
 * filtered by options from a search dialog, and lets the user accept an entry. The view is built
 * by onCreateView, then initViews, then refreshDisplay, which calls loadOpenFreightList to replace
 * the adapter's contents. Tapping an entry opens an action dialog, and picking the accept item
 * loads the user's tables in loadMyTables and shows a table-select dialog. Its confirm button
 * sends acceptAllocations, and a successful answer reloads the list. The loading flag,
 * searchOption, listCall and the parallel tables/tableNames lists are shared by these steps.
 */
package net.talrarel.expresso.ui.openfreight;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.car.data.ResultCodes;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;

import net.talrarel.expresso.R;
import net.talrarel.expresso.dialog.OpenFreight_CustomDialog;
import net.talrarel.expresso.rest.bean.Allocation;
import net.talrarel.expresso.rest.bean.SearchOptionData;
import net.talrarel.expresso.rest.bean.Tablesv2;
import net.talrarel.expresso.rest.dtobeans.AllocationListDTO;
import net.talrarel.expresso.rest.dtobeans.GenericDTO;
import net.talrarel.expresso.rest.dtobeans.TableListDTOv2;
import net.talrarel.expresso.rest.retrofit.ApiUtils;
import net.talrarel.expresso.rest.retrofit.MyParam;
import net.talrarel.expresso.rest.retrofit.QueryMap;
import net.talrarel.expresso.ui.emptycar.EmptyCarListActivity;
import net.talrarel.expresso.ui.main.MainActivity;
import net.talrarel.expresso.ui.order.OrderManageActivity;
import net.talrarel.expresso.util.BaseFragment;
import net.talrarel.expresso.util.PreferenceStore;

public class OpenFreightFragment extends BaseFragment {
    RecyclerView recyclerView;
    private OpenFreightAdapter adapter;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Starts true so a pull-to-refresh before the first list load completes is ignored; only the
     * current list call's callbacks set it back to false.
     */
    private boolean loading = true;
    private boolean accepting;
    private OpenFreight_CustomDialog tableSelectDialog;
    /**
     * tableNames and tables are filled together, so index i of each refers to the same table; the
     * dialog receives these same list objects and its buttons empty them.
     */
    private ArrayList<String> tableNames = new ArrayList<>();
    private ArrayList<Tablesv2> tables = new ArrayList<>();
    /**
     * Labels of the last action dialog, kept so its click listener can turn the clicked index back
     * into a label.
     */
    private String[] dialogItems;
    /**
     * Holds in-flight table-list requests so onDestroy can cancel them; each callback removes its
     * own call.
     */
    private ArrayList<Call> pendingCalls = new ArrayList<>();
    /**
     * The most recent list request; list callbacks compare against it to drop answers to
     * superseded requests.
     */
    private Call<AllocationListDTO> listCall;
    OpenFreightSearchDialog searchDialog;
    /**
     * Last confirmed search options, null until the search dialog is confirmed; refreshDisplay
     * reuses it on every reload.
     */
    SearchOptionData searchOption;
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        // A copy is iterated so the loop stays independent of the callbacks, which remove their
        // call from pendingCalls; cancelled calls end in onFailure, where isCanceled() skips the
        // crash report.
        for (Call pending : new ArrayList<>(pendingCalls)) {
            pending.cancel();
        }
        pendingCalls.clear();
        super.onDestroy();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // When checkUserData returns false no view is created, so initViews and the first load
        // never run.
        if (!checkUserData(getContext())) return null;
        View view = inflater.inflate(R.layout.openfreight_manage_fragment, container, false);
        initViews(view);
        // Must follow initViews because the list callbacks use adapter and refreshLayout, which
        // initViews assigns.
        refreshDisplay();
        return view;
    }

    /**
     * Builds one request for all given allocations with the stored access id, the fixed type AT101
     * and the customer table number read from preferences (0 when absent), not from an argument.
     */
    private void acceptAllocations(ArrayList<Allocation> allocations) {
        String accessId = PreferenceStore.readFromPreferences(getContext(), PreferenceStore.ACCESS_ID, null);
        String allocationType = "AT101";
        int customerTableNo = PreferenceStore.readFromPreferences(getContext(), PreferenceStore.MASTER_TABLE_NUM, 0);
        // Ids keep the order of the given list.
        ArrayList<Integer> allocationList = collectAllocationIds(allocations);

        MyParam param = new MyParam.Builder()
                .setAccessId(accessId)
                .setAllocationIds(allocationList)
                .setAllocationType(allocationType)
                .setCustomerTableNo(customerTableNo)
                .build();

        Call<GenericDTO> call = ApiUtils.getAPIService().acceptAllocation(param);
        call.enqueue(new Callback<GenericDTO>() {
            @Override
            public void onResponse(Call<GenericDTO> call, Response<GenericDTO> response) {
                // accepting is cleared on every response; the list is reloaded on a successful
                // response with a body so accepted entries drop out.
                if (response.isSuccessful() && response.body() != null) {
                    GenericDTO dto = response.body();
                    Toast.makeText(getContext(), dto.getMessage(), Toast.LENGTH_LONG).show();
                    // Reloads with the current searchOption, so the list stays filtered the same
                    // way after an accept.
                    refreshDisplay();
                    accepting = false;
                } else {
                    accepting = false;
                    showNetworkError();
                }
            }

            @Override
            public void onFailure(Call<GenericDTO> call, Throwable t) {
                accepting = false;
                showNetworkError();
                FirebaseCrashlytics.getInstance().recordException(t);
            }
        });
    }

    /**
     * Wraps a single allocation in a one-element list so the batch request is reused.
     */
    private void acceptAllocation(Allocation allocation) {
        ArrayList<Allocation> allocations = new ArrayList<>();
        allocations.add(allocation);
        acceptAllocations(allocations);
    }

    /**
     * Fills the shared tables and tableNames fields with matching tables, emptying them first;
     * the table dialog's buttons empty them as well.
     */
    private void loadMyTables(Allocation allocation) {
        Call<TableListDTOv2> call = ApiUtils.getAPIService().getMyTablesList();
        // Registered before enqueue so onDestroy can cancel it while in flight.
        pendingCalls.add(call);
        call.enqueue(new Callback<TableListDTOv2>() {
            @Override
            public void onResponse(Call<TableListDTOv2> call, Response<TableListDTOv2> response) {
                if (response.isSuccessful() && response.body() != null) {
                    TableListDTOv2 tListDTO = response.body();

                    if (tListDTO.getCode().equals(ResultCodes.CODE_OK)) {

                        tables.clear();
                        tableNames.clear();
                        for (Tablesv2 table : tListDTO.getTableList()) {
                            // Only tables with user grade code UG101 are kept, appended to both
                            // lists at once to keep indices aligned; for example, a response of
                            // three tables with two such codes gives a dialog of two names.
                            if ("UG101".equals(table.getCdusergrade())) {
                                tables.add(table);
                                tableNames.add(table.getTablename());
                            }
                        }

                        // With no matching table a message is shown and no dialog opens, so the
                        // allocation is not accepted.
                        if (tableNames.size() == 0) {
                            Toast.makeText(getContext(), "마스터 테이블이 존재하지 않습니다. \n 마스터 테이블을 생성해주세요", Toast.LENGTH_LONG).show();
                        } else {
                            OpenFreight_table_select_Dialog(tables, tableNames, allocation);
                        }
                    } else {
                        Toast.makeText(getContext(), response.body().getMessage(), Toast.LENGTH_LONG).show();
                    }
                }
                // Removed after every response, including unsuccessful ones, which show nothing to
                // the user.
                pendingCalls.remove(call);
            }

            @Override
            public void onFailure(Call<TableListDTOv2> call, Throwable t) {
                showNetworkError();
                pendingCalls.remove(call);
                // Cancellations from onDestroy also land here and are not reported to Crashlytics.
                if (!call.isCanceled()) {
                    FirebaseCrashlytics.getInstance().recordException(t);
                }
            }
        });
    }

    private void loadOpenFreightList(boolean includeNextDays, @Nullable SearchOptionData data) {
        HashMap options;
        // Without options every search filter is sent as an empty string and cost as "0", with
        // allocation type AT101 in both branches.
        if (data == null) {
            options = new QueryMap()
                    .addQuery("accessId", PreferenceStore.readFromPreferences(getContext(), PreferenceStore.ACCESS_ID, null))
                    .addQuery("searchGettingOnPlaceText", "")
                    .addQuery("searchGettingOffPlaceText", "")
                    .addQuery("searchRequestTons", "")
                    .addQuery("searchRequestCarType", "")
                    .addQuery("searchRequestMixedLoadingYn", "")
                    .addQuery("searchGettingOnDate", "")
                    .addQuery("searchGettingOnTime", "")
                    .addQuery("searchGettingOffDate", "")
                    .addQuery("cost", "0")
                    .addQuery("allocationType", "AT101")
                    .build();
        } else {
            ArrayList<String> loadingString = new ArrayList<>();
            ArrayList<String> unloadingString = new ArrayList<>();
            // the place text is the third entry of each selected place
            if (data.getLoadingPlace1() != null && data.getLoadingPlace1().size() > 2)
                loadingString.add(data.getLoadingPlace1().get(2));
            if (data.getLoadingPlace2() != null && data.getLoadingPlace2().size() > 2)
                loadingString.add(data.getLoadingPlace2().get(2));
            if (data.getLoadingPlace3() != null && data.getLoadingPlace3().size() > 2)
                loadingString.add(data.getLoadingPlace3().get(2));
            if (data.getUnloadingPlace1() != null && data.getUnloadingPlace1().size() > 2)
                unloadingString.add(data.getUnloadingPlace1().get(2));
            if (data.getUnloadingPlace2() != null && data.getUnloadingPlace2().size() > 2)
                unloadingString.add(data.getUnloadingPlace2().get(2));
            if (data.getUnloadingPlace3() != null && data.getUnloadingPlace3().size() > 2)
                unloadingString.add(data.getUnloadingPlace3().get(2));

            // Place texts are joined by stripping the list's brackets and spaces; for example
            // ["X", "Y Z"] prints as "[X, Y Z]" and becomes "X,YZ", and an empty list becomes "".
            options = new QueryMap()
                    .addQuery("accessId", PreferenceStore.readFromPreferences(getContext(), PreferenceStore.ACCESS_ID, null))
                    .addQuery("searchGettingOnPlaceText",
                       loadingString.toString()
                            .replace("[", "")
                            .replace("]", "")
                            .replace(" ", ""))
                    .addQuery("searchGettingOffPlaceText",
                        unloadingString.toString()
                            .replace("[", "")
                            .replace("]", "")
                            .replace(" ", ""))
                    .addQuery("searchRequestTons", data.getCarTons())
                    .addQuery("searchRequestCarType", data.getCarType())
                    .addQuery("searchRequestMixedLoadingYn", data.getMixedLoading())
                    .addQuery("searchGettingOnDate", data.getLoadingDate())
                    .addQuery("searchGettingOnTime", data.getLoadingTime())
                    .addQuery("searchGettingOffDate", data.getUnloadingDate())
                    .addQuery("cost", data.getMinTransportCost().toString())
                    .addQuery("allocationType", "AT101")
                    .build();
        }

        Call<AllocationListDTO> call = ApiUtils.getAPIService().getOpenFreightList(options);
        // Assigned before enqueue so this call counts as the latest; a later load replaces it, and
        // answers to this one are then ignored, including their refresh-indicator reset.
        listCall = call;
        call.enqueue(new Callback<AllocationListDTO>() {
            @Override
            public void onResponse(Call<AllocationListDTO> call, Response<AllocationListDTO> response) {
                // A response for a request replaced by a later load is dropped.
                if (call != listCall) return;
                if (response.isSuccessful() && response.body() != null) {
                    AllocationListDTO dto = response.body();

                    if (dto.getCode().equals(ResultCodes.CODE_OK)) {
                        // Contents are replaced, not appended, so each load shows exactly the
                        // returned list.
                        adapter.removeOpenFreightList();
                        adapter.addOpenFreightList(dto.getData());
                        adapter.notifyDataSetChanged();
                    } else {
                        Toast.makeText(getContext(), dto.getMessage(), Toast.LENGTH_LONG).show();
                    }
                }

                // The spinner stops and loading clears after any response to the current call,
                // including error codes and empty bodies.
                refreshLayout.setRefreshing(false);
                loading = false;
            }

            @Override
            public void onFailure(Call<AllocationListDTO> call, Throwable t) {
                if (call != listCall) return;
                refreshLayout.setRefreshing(false);
                loading = false;
                showNetworkError();
                FirebaseCrashlytics.getInstance().recordException(t);
            }
        });
    }

    private void initViews(View root) {
        SwipeRefreshLayout swipeRefreshLayout = root.findViewById(R.id.openfreight_manage_refresh);
        refreshLayout = swipeRefreshLayout;
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull during a load is ignored; the spinner stays until the running load's
                // callback turns it off.
                if (!loading) {
                    refreshDisplay();
                }
            }
        });



        View layoutOrder = root.findViewById(R.id.openfreight_manage_rv_header_adding_order);
        View layoutEmptyCar = root.findViewById(R.id.openfreight_manage_rv_header_adding_empty_car);
        View layoutSearchCondition = root.findViewById(R.id.openfreight_manage_rv_header_adding_search_condition);

        TextView textOrderHeader = layoutOrder.findViewById(R.id.performance_header_text);
        TextView textEmptyCarHeader = layoutEmptyCar.findViewById(R.id.performance_header_text);
        TextView textSearchConditionHeader = layoutSearchCondition.findViewById(R.id.performance_header_text);
        View imgSearchConditionArrow = layoutSearchCondition.findViewById(R.id.performance_header_img);
        textOrderHeader.setText("주문 등록");
        textEmptyCarHeader.setText("공차 등록");
        textSearchConditionHeader.setText("검색조건");


        // The search header hides its arrow image, unlike the other header rows that share this
        // layout.
        imgSearchConditionArrow.setVisibility(View.GONE);


        layoutOrder.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity)getActivity()).startActivitySingleClear(getActivity(), OrderManageActivity.class);
            }
        });


        layoutEmptyCar.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity)getContext()).startActivitySingleClear(getContext(), EmptyCarListActivity.class);
            }
        });

        layoutSearchCondition.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A new dialog is created on each tap; its callbacks reach it through the
                // searchDialog field assigned here.
                searchDialog = new OpenFreightSearchDialog(getContext(), new OpenFreightSearchDialog.OpenFreightSearchCallback() {
                    @Override
                    public void clickCancle() {
                        searchDialog.dismiss();
                    }

                    @Override
                    public void clickConfirm(SearchOptionData data) {
                        // Stored so later refreshes apply the same filter; loading is set first so
                        // a pull cannot start a second load meanwhile.
                        searchOption = data;
                        loading = true;
                        loadOpenFreightList(false, data);
                        searchDialog.dismiss();
                    }
                });
                // Pre-fills the dialog with the last confirmed options so the user edits rather
                // than re-enters them.
                if(searchOption != null){
                    searchDialog.setOptionData(searchOption);
                }
                searchDialog.show();
            }
        });

        adapter = new OpenFreightAdapter(getContext());
        // Tapping an entry's accept control opens the action dialog for that allocation.
        adapter.setItemClickListner(new OpenFreightAdapter.AcceptDialogListener() {
            @Override
            public void showDialogForAccept(Allocation data) {
                showActionDialog("배차 수락", data);
            }
        });
        RecyclerView rv = root.findViewById(R.id.openfreight_manage_recycler_view);
        recyclerView = rv;
        rv.setHasFixedSize(true);
        rv.setAdapter(adapter);
        LinearLayoutManager llm = new LinearLayoutManager(getContext());
        rv.setLayoutManager(llm);
    }

    private ArrayList<Integer> collectAllocationIds(ArrayList<Allocation> allocations) {
        ArrayList<Integer> allocationIds = new ArrayList<>();
        for (Allocation a : allocations) {
            allocationIds.add(a.getAllocationId());
        }
        return allocationIds;
    }

    /**
     * Builds the menu for the given command; only the accept command adds an item and a listener,
     * so any other command shows an empty list with no listener.
     */
    private void showActionDialog(String command, Allocation allocation) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        ArrayList<String> menus = new ArrayList<>();
        DialogInterface.OnClickListener clickListener = null;
        switch (command) {
               case "배차 수락":
                menus.add("배차 수락");
                clickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which indexes dialogItems, which is set before the dialog is shown, so
                        // the index and label line up.
                        String menu = dialogItems[which];
                        switch (menu) {

                            case "배차 수락":
                                // Choosing accept only loads tables; the allocation is sent once
                                // the table dialog is confirmed.
                                loadMyTables(allocation);
                                break;
                        }

                    }
                };
                break;
        }
        dialogItems = menus.toArray(new String[0]);
        builder.setItems(dialogItems, clickListener);
        builder.show();
    }

    private void showNetworkError() {
        // Callbacks can arrive after the fragment is detached, when getContext() is null, so the
        // toast is skipped then.
        if (getContext() != null) {
            Toast.makeText(getContext(), getResources().getString(R.string.network_error), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The lists are the fragment's own fields, so clearing them in the buttons empties the shared
     * state before the next loadMyTables refills it.
     */
    public void OpenFreight_table_select_Dialog(ArrayList tables, ArrayList tableNames, Allocation allocation) {

        tableSelectDialog = new OpenFreight_CustomDialog(getContext(),
                "공개화물 테이블선택",
                tables,
                tableNames,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Sends the acceptance, then empties the shared lists and closes the
                        // dialog.
                        acceptAllocation(allocation);
                        tables.clear();
                        tableNames.clear();

                        tableSelectDialog.dismiss();
                    }
                },

                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Cancel closes the dialog without accepting and empties the shared lists.
                        tables.clear();
                        tableNames.clear();
                        tableSelectDialog.dismiss();

                    }
                }
        );
        // Dismissing by back or outside touch leaves the lists filled, but loadMyTables clears
        // them before refilling.
        tableSelectDialog.setCancelable(true);
        // Throws if the dialog has no window when its gravity is set.
        Objects.requireNonNull(tableSelectDialog.getWindow()).setGravity(Gravity.CENTER);
        tableSelectDialog.show();

    }

    public void refreshDisplay() {
        // Set before the request so pull-to-refresh is blocked until this load answers; without
        // saved options the default query runs with includeNextDays true, otherwise the saved
        // filter with false.
        loading = true;
        if (searchOption == null)
            loadOpenFreightList(true, null);
        else
            loadOpenFreightList(false, searchOption);
    }
}
