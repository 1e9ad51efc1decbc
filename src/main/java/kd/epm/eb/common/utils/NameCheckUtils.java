package kd.epm.eb.common.utils;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.epm.eb.common.cache.IModelCacheHelper;

public class NameCheckUtils {

    /**
     * The message when another member of the dimension has the name: within the view when one is
     * given, else among the dimension's members (of the dataset, when one is given). Else empty.
     */
    public static String getCheckViewExistNameBooleanMessageString(IModelCacheHelper modelCache, Long dimensionId, Long viewId,
            Long memberId, String name, Long datasetId) {
        QFilter filter = new QFilter("dimension", "=", dimensionId).and(new QFilter("name", "=", name));
        String entity;
        if (IDUtils.isNotNull(viewId)) {
            entity = "eb_viewmember";
            filter.and(new QFilter("view", "=", viewId)).and(new QFilter("memberid", "!=", memberId));
        } else {
            entity = modelCache.getDimension(dimensionId).getMemberModel();
            filter.and(new QFilter("id", "!=", memberId));
            if (IDUtils.isNotNull(datasetId))
                filter.and(new QFilter("dataset", "=", datasetId));
        }
        if (QueryServiceHelper.exists(entity, filter.toArray()))
            return ResManager.loadResFormat("名称“%1”已存在。", "NameCheckUtils_0", "epm-eb-common", name);
        return "";
    }
}
