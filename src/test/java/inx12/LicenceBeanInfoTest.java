/*
 * Introspects each of the three beans through java.beans and checks its property count, its single
 * unicast event set with the expected number of listener methods, and all four icon kinds. Every
 * property editor is then exercised. About shows the about text plus an unlicensed suffix,
 * RuntimeLicense shows an empty string, and every other editor is treated as an enumeration whose
 * tags name the bean's public static constants.
 */
package inx12;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.beans.BeanInfo;
import java.beans.EventSetDescriptor;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.beans.PropertyEditor;
import org.junit.Test;

public class LicenceBeanInfoTest {
  @Test
  public void introspectorShowsPropertiesEventsIconsAndEditors() throws Exception {
    // Each row gives the bean, its expected property count and its expected listener method count.
    Object[][] beans = {
      { new X12reader(), 17, 12 }, { new X12writer(), 7, 3 }, { new X12translator(), 15, 12 } };
    for (Object[] b : beans) {
      Object bean = b[0];
      String name = bean.getClass().getSimpleName();
      BeanInfo info = Introspector.getBeanInfo(bean.getClass());
      assertEquals(name, b[1], info.getPropertyDescriptors().length);
      EventSetDescriptor[] events = info.getEventSetDescriptors();
      assertEquals(name, 1, events.length);
      // The event set name is "x", then the simple name without its first letter, then "Event",
      // e.g. X12reader gives "x12readerEvent".
      assertEquals("x" + name.substring(1) + "Event", events[0].getName());
      assertTrue(events[0].isUnicast());
      assertEquals(name, b[2], events[0].getListenerMethods().length);
      // BeanInfo's icon constants run from ICON_COLOR_16x16 to ICON_MONO_32x32, which covers all
      // four kinds.
      for (int kind = BeanInfo.ICON_COLOR_16x16; kind <= BeanInfo.ICON_MONO_32x32; kind++) {
        assertNotNull(name + " icon " + kind, info.getIcon(kind));
      }

      int enumEditors = 0;
      for (PropertyDescriptor p : info.getPropertyDescriptors()) {
        // Properties with no editor class get null here and are skipped.
        PropertyEditor ed = p.createPropertyEditor(bean);
        if (ed == null) {
          continue;
        }
        // The editor is primed with the bean's current value through the getter, so getAsText
        // reflects the bean.
        ed.setValue(p.getReadMethod().invoke(bean));
        if (p.getName().equals("About")) {
          assertEquals(AboutPropertyEditor.getAboutText() + " - no valid license [code: G]", ed.getAsText());
        } else if (p.getName().equals("RuntimeLicense")) {
          assertEquals("", ed.getAsText());
          assertEquals("\"\"", ed.getJavaInitializationString());
        } else {
          // each tag is the name of the bean constant it stands for, and code gets the bare value
          enumEditors++;
          for (String tag : ed.getTags()) {
            ed.setAsText(tag);
            assertEquals(tag, ed.getAsText());
            // getField(tag).get(null) reads the static constant, which must equal the editor's
            // value; the initialization string must be that value's toString.
            assertEquals(name + "." + tag, bean.getClass().getField(tag).get(null), ed.getValue());
            assertEquals(ed.getValue().toString(), ed.getJavaInitializationString());
          }
        }
      }
      // Each bean must expose at least two such enumerated properties.
      assertTrue(name, enumEditors >= 2);
    }
  }
}
