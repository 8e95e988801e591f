/*
 * Reuses the task filter dialog for work packages, changing only where the manager and location
 * choices come from.
 */
package com.valtarex.dialogs;

import android.content.Context;

import com.valtarex.adapters.OnHandleClickListener;
import com.valtarex.db.ProductionRepository;

import java.util.List;

/**
 * Filter for the work packages of one project (ProductivityNew): the same ten entries as
 * TaskFilterDialog, answered with code 1050. Managers are the work packages' supervisors.
 */
public class ProductionFilterDialog extends TaskFilterDialog {
    ProductionRepository productionRepo;

    public ProductionFilterDialog(Context context, String prjID, List<String> filter, OnHandleClickListener listener) {
        // The base dialog is given code 1050, so its answer can be told apart from the task
        // filter's.
        super(context, prjID, filter, listener, 1050);
        productionRepo = new ProductionRepository(dbHelper);
    }

    @Override
    List<String> SelectManagers() {
        // The manager choices are the distinct supervisor names among the work packages selected
        // by rowId.
        return productionRepo.SelectByField(rowId, "SupervisorName");
    }

    @Override
    List<String> SelectLocations() {
        return productionRepo.SelectByField(rowId, "LocationName");
    }
}
