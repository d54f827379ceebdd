// Stand-in for the host platform: queries the store as a data set.
package kd.bos.servicehelper;

import java.util.Arrays;

import kd.bos.algo.DataSet;
import kd.bos.orm.query.QFilter;

public class QueryServiceHelper {
    public static DataSet queryDataSet(String algoKey, String entityName, String selectFields, QFilter[] filters, String orderBy) {
        return new DataSet(Arrays.asList(BusinessDataServiceHelper.load(entityName, selectFields, filters)));
    }
}
