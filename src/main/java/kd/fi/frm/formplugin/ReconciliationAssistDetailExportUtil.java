/*
 * Writes the rows of a detail export to a CSV file, one column per property of the detail entry:
 * an account as "number,name", a bill org as its name, amounts at the currency's precision.
 */
package kd.fi.frm.formplugin;

import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.entity.property.FieldProp;
import kd.bos.exception.KDBizException;

/**
 * Builds the whole CSV in memory, then writes it to one temporary file.
 */
public class ReconciliationAssistDetailExportUtil {
    /**
     * @return the URL of the written file
     */
    public String export(List<Row> rows, DataEntityPropertyCollection properties, DynamicObject currency,
                         Map<String, String> acctNameMap, Map<Long, DynamicObject> billOrgMap) {
        // Number of decimal places every BigDecimal cell is rounded to.
        int precision = (int) currency.getLong("amtprecision");
        // The header row holds the bare property names, unquoted, in the same order as each data
        // row.
        StringBuilder csv = new StringBuilder(properties.stream().map(FieldProp::getName).collect(Collectors.joining(",")));
        // Rows are separated by CRLF, with none after the last row.
        for (Row row : rows) {
            csv.append("\r\n").append(properties.stream().map(property -> {
                String name = property.getName();
                Object value = row.get(name);
                // The account cell is replaced only when acctNameMap has the value's string form
                // as a key. The "number,name" text contains a comma, which the quoting below keeps
                // inside one field.
                if ("account".equals(name) && acctNameMap != null && acctNameMap.containsKey(String.valueOf(value))) {
                    value = acctNameMap.get(String.valueOf(value));
                } else if ("billorg".equals(name) && billOrgMap.containsKey(row.getLong(name))) {
                    value = billOrgMap.get(row.getLong(name)).getString("name");
                } else if (value instanceof BigDecimal) {
                    // Example: precision 2 turns 1.005 into "1.01". toPlainString avoids exponent
                    // forms such as "1E+3".
                    value = ((BigDecimal) value).setScale(precision, RoundingMode.HALF_UP).toPlainString();
                }
                // A null value becomes an empty, unquoted cell; any other value is quoted with
                // inner quotes doubled, so a"b becomes "a""b".
                return value == null ? "" : "\"" + value.toString().replace("\"", "\"\"") + "\"";
            }).collect(Collectors.joining(",")));
        }
        try {
            Path file = Files.createTempFile("frm_rec_detail_", ".csv");
            Files.write(file, csv.toString().getBytes(StandardCharsets.UTF_8));
            // The result is a file URI of the temporary file, not a download link.
            return file.toUri().toString();
        } catch (IOException e) {
            // Only the IOException's message is kept in the business exception.
            throw new KDBizException(e.getMessage());
        }
    }
}
