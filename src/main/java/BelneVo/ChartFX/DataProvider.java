package BelneVo.ChartFX;

import java.util.ArrayList;
import java.util.List;

/** What Chart.setDataSource takes: rows of cells, as a TextProvider or an XMLDataProvider read them. */
public abstract class DataProvider {

   protected final List<String[]> rows = new ArrayList<String[]>();
}
