// Stand-in for mtop's IMTOPDataObject (Alibaba MTOP gateway SDK, not served): marker of mtop data.
package mtopsdk.mtop.domain;

import java.io.Serializable;

public interface IMTOPDataObject extends Serializable {
}
