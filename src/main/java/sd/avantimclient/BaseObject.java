package sd.avantimclient;

import org.ksoap2.serialization.KvmSerializable;

// base class that all inherited Classes will be based on
// abstract since we do not need to instantiate BaseObject directly

public abstract class BaseObject implements KvmSerializable {
	// will be used to call the webservice
	protected static final String NAMESPACE = "http://avantimws.company.example/";

}
