package BelneVo.ChartFX;

import java.io.File;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/** Chart data as XML: each child of the root a row, each child of a row a cell named by its column. */
public class XMLDataProvider extends DataProvider {

   public void load(String fileName) {
      NodeList rowNodes;
      try {
         rowNodes = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(fileName)).getDocumentElement().getChildNodes();
      } catch (Exception e) {
         throw new RuntimeException(e);
      }
      for (int row = 0; row < rowNodes.getLength(); row++) {
         if (!(rowNodes.item(row) instanceof Element)) continue;
         NodeList cellNodes = ((Element) rowNodes.item(row)).getElementsByTagName("*");
         String[] names = new String[cellNodes.getLength()];
         String[] cells = new String[cellNodes.getLength()];
         for (int cell = 0; cell < cells.length; cell++) {
            names[cell] = cellNodes.item(cell).getNodeName();
            cells[cell] = cellNodes.item(cell).getTextContent();
         }
         // The first row's element names head the columns, and so name the series.
         if (rows.isEmpty()) rows.add(names);
         rows.add(cells);
      }
   }
}
