/*
 * Wraps a generic Inspection so that serializing its tire and brake data also records those
 * measurements in the current order's TCSTires before the base serializer runs. The constructor
 * copies state by reflection: for each public getter or is-method, it looks up a setter with the
 * matching name and exact parameter type and passes the value across. Any method without such a
 * setter, getClass included, ends in the catch and is skipped. Both overrides read the tires of
 * AppController's current order, create them if absent, merge the service's measurements, and
 * store them back.
 */
package cherry.android.com.cherry.tcs.Models;

import Models.Inspection;
import Models.Service.ServiceAux;
import Models.Service.Service;

import cherry.android.com.cherry.tcs.AppController;

import java.lang.reflect.Method;

import org.json.JSONArray;
import org.json.JSONException;

public class TCSInspection extends Inspection {

    TCSInspection(Inspection i) {
        Method[] methodsA = i.getClass().getMethods();

        // copy every getter/is-property of the source inspection through the matching setter
        for(int a = 0; a < methodsA.length; a++)
        {
            Method method = methodsA[a];
            String methodName = method.getName();

            try {
                if (methodName.startsWith("get")) {
                    // replaceFirst turns only the leading prefix into "set", because the name is
                    // known to start with "get".
                    String secondMethodName = methodName.replaceFirst("get", "set");
                    // The setter must take exactly the getter's return type, so a getter returning
                    // int will not match a setter taking Integer.
                    Method m2 = this.getClass().getMethod(secondMethodName, method.getReturnType());
                    Object returnVal = method.invoke(i, (Object[]) null);
                    m2.invoke(this, returnVal);

                }
                else if(methodName.startsWith("is")){
                    // Boolean properties map to their setter the same way, for example isDone to
                    // setDone.
                    String secondMethodName = methodName.replaceFirst("is", "set");
                    Method m2 = this.getClass().getMethod(secondMethodName, method.getReturnType());
                    Object returnVal = method.invoke(i, (Object[]) null);
                    m2.invoke(this, returnVal);
                }
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected JSONArray getJsonTires(Service s) throws JSONException {

        // AppController.getCurrentOrder() must already be set, since it is dereferenced here and
        // again before returning.
        TCSTires tires = AppController.getCurrentOrder().getTires();
        if(tires == null)
        {
            tires = new TCSTires();
        }

        for(ServiceAux.TireMeasurement tm : s.getTires())
        {
            if(tm.hasTreadDepth())
            {
                tires.setTreadDepth(tm.getPosition(), tm.getTreadDepthOuter(), tm.getTreadDepth(),  tm.getTreadDepthInner());
            }

            if(tm.getInflation() != null && tm.getInflation().length() > 0)
            {
                tires.setInflation(tm.getPosition(), tm.getInflation());
            }

            // The DOT number is stored without the tire position, unlike tread depth and
            // inflation.
            if(tm.getDotNumber() != null && tm.getDotNumber().length() > 0) {
                tires.setDotNumber(tm.getDotNumber());
            }
        }

        // The tires are written back even when newly created, so the first call attaches them to
        // the order.
        AppController.getCurrentOrder().setTires(tires);

        return super.getJsonTires(s);

    }

    @Override
    protected JSONArray getJsonBrakes(Service s) throws JSONException {

        TCSTires tires = AppController.getCurrentOrder().getTires();
        if(tires == null)
        {
            tires = new TCSTires();
        }

        for(ServiceAux.BrakeMeasurement bm : s.getBrakes())
        {
            if(bm != null)
            {
                tires.setBrake(bm.getPosition(), bm);
            }
        }

        AppController.getCurrentOrder().setTires(tires);

        return super.getJsonBrakes(s);
    }

}
