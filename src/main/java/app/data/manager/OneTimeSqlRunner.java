/*
 * Runs SQL statements from an XML raw resource exactly once per installation, all inside the
 * constructor, so constructing the object does the work. Each statement element carries an integer
 * "id" attribute. The highest id already handled is kept in SharedPreferences, and only statements
 * with a larger id run.
 */
package app.data.manager;

import android.content.Context;
import android.content.SharedPreferences;

import com.pelvalor.root.clothorganiser.Application.App;
import com.pelvalor.root.clothorganiser.R;

import app.database.ExecDao;

import java.io.IOException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class OneTimeSqlRunner {

    public OneTimeSqlRunner() {

        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        Document doc;
        try {
            DocumentBuilder parser = factory.newDocumentBuilder();
            doc = parser.parse(App.appContext.getResources().openRawResource(R.raw.execute_once_sql));
        } catch (ParserConfigurationException | SAXException | IOException e) {
            throw new RuntimeException(e);
        }

        NodeList root = doc.getFirstChild().getChildNodes();
        int size = root.getLength();

        if (root != null) {
            SharedPreferences prefs = App.appContext.getSharedPreferences(
                    OneTimeSqlRunner.class.getSimpleName(), Context.MODE_PRIVATE);
            // Default -1 means a first run executes every statement with a non-negative id.
            int maxId = prefs.getInt("maxId", -1);
            int originalMaxId = maxId;

            ExecDao execDao = new ExecDao();

            // only statements with an id above the last executed one are run
            for (int i = 0; i < size; i++) {
                Node currentNode = root.item(i);
                if (currentNode.getNodeType() == Node.ELEMENT_NODE) {
                    Element element = (Element) currentNode;
                    // A non-numeric or absent id makes parseInt throw and aborts the remaining
                    // statements.
                    int id = Integer.parseInt(element.getAttribute("id"));
                    // maxId rises as the loop runs, so ids must ascend in document order. With a
                    // stored 2 and ids 1, 2, 3, 4, only 3 and 4 run and 4 is saved; a later id 3
                    // after 4 would be skipped.
                    if (maxId < id) {
                        String sql = element.getTextContent();
                        if (!sql.isEmpty()) execDao.execute(sql);
                        // Advanced even for an empty statement, so that id is never revisited.
                        maxId = id;
                    }
                }
            }

            // Written only when something new was handled; apply saves in the background.
            if (maxId != originalMaxId) prefs.edit().putInt("maxId", maxId).apply();
        }
    }
}
