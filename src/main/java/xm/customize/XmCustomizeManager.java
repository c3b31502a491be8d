/*
 * Turns one read of the settings file into changes on XmCustomize's static fields, which the
 * module thread and the logger also use. The samsunglife module runs on its own thread. It is
 * built and started the first time use is on, given the new options on later loads, and dropped
 * when use is off. Loads may repeat, and each one compares the file with what is already running.
 */
package xm.customize;

import java.io.File;
import java.util.logging.Level;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import xm.customize.samsung.life.XmCustomSamsungLife;

/**
 * Applies customize/customize.xml: refresh, log, and starts, reloads or stops each customize.
 */
public class XmCustomizeManager extends XmCustomizeConst{
	private static final String STEP = "[XmCustomize Load Properties]";
	
	/**
	 * Every value is read before any is set, so a bad file leaves the running settings as they are.
	 */
	public void loadProperties(){
		try{
			File file = new File("."+File.separator+"customize"+File.separator+"customize.xml");
			Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file).getDocumentElement();
			// A missing attribute reads as "", so parseInt throws here and nothing has been
			// changed yet.
			int refresh = Integer.parseInt(root.getAttribute("refresh").trim());
			// Only the exact text "on", after trimming, turns a switch on; "ON" or an absent
			// attribute counts as off.
			boolean log = "on".equals(root.getAttribute("log").trim());
			boolean encryption = "on".equals(root.getAttribute("encryption").trim());
			// With no samsunglife element, item(0) is null and the next line throws, abandoning
			// the whole load; only the first such element is read.
			Element samsung_life = (Element)root.getElementsByTagName("samsunglife").item(0);
			boolean use = "on".equals(samsung_life.getAttribute("use").trim());
			NodeList option_list = samsung_life.getElementsByTagName("option");
			
			XmCustomize.refresh = refresh;
			XmCustomize.log = log;
			if(log){
				XmCustomize.initLogger();
			}else{
				XmCustomize.closeLogger();
			}
			
			if(use){
				XmCustomize.options[SAMSUNG_LIFE] = ON;
				// Keeping the existing instance means a reload never starts a second thread for
				// the same module.
				if(XmCustomize.xmCustom_samsung_life == null){
					XmCustomize.xmCustom_samsung_life = new XmCustomSamsungLife(option_list, encryption);
					new Thread(XmCustomize.xmCustom_samsung_life).start();
				}else{
					XmCustomize.xmCustom_samsung_life.reloadOptions(option_list, encryption);
				}
			}else{
				XmCustomize.options[SAMSUNG_LIFE] = OFF;
				if(XmCustomize.xmCustom_samsung_life != null){
					// The thread is not joined; it only sees runnable cleared. Nulling the field
					// lets a later "on" build a fresh module.
					XmCustomize.xmCustom_samsung_life.runnable = false;
					XmCustomize.xmCustom_samsung_life = null;
				}
			}
		}catch(Exception e){
			XmCustomize.printLogger(Level.WARNING, STEP+" Error. "+e, e);
		}
	}
}
