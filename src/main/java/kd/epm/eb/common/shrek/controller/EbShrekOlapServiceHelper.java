/*
 * Writes one member into every cube of a model whose dataset holds the given dimension.
 */
package kd.epm.eb.common.shrek.controller;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.epm.eb.common.cache.impl.Dataset;
import kd.epm.eb.common.cache.impl.Member;
import kd.epm.eb.common.cache.impl.Model;
import kd.epm.eb.common.shrek.domain.ShrekConfig;
import kd.epm.eb.common.shrek.service.ShrekConfigServiceHelper;
import kd.epm.eb.common.utils.DatasetServiceHelper;

public class EbShrekOlapServiceHelper {

    /** Updates the member in each dataset cube of the model that holds the dimension. */
    public static void updateCubeMember(Model model, String dimensionNumber, Member member) {
        // The model row is loaded again because the config and the dataset query both read it.
        DynamicObject modelObj = BusinessDataServiceHelper.loadSingle(model.getId(), "epm_model");
        // The config names the OLAP database, which is the model number.
        ShrekConfig config = ShrekConfigServiceHelper.getDefaultConfig(modelObj);
        // When no dataset holds the dimension, nothing is written.
        for (Dataset dataset : DatasetServiceHelper.getDatasets(modelObj, dimensionNumber))
            ShrekOlapServiceHelper.updateCubeMember(model, dataset, dimensionNumber, member, config);
    }
}
