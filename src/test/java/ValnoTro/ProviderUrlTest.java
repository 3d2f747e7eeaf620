/*
 * Checks the static checks by which five provider classes recognise their own connection URL or
 * driver class name. Every check also rejects null, the empty string and another driver's URL.
 */
package ValnoTro;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class ProviderUrlTest {

    @Test
    void eachProviderKnowsItsNameOrDriverClassAndNothingElse() {
        assertTrue(AlloyDbProvider.isAlloyDbUrl("jdbc:AlloyDB:Server=x"));
        // SapHanaProvider and Dynamics365Connector are given a driver class name rather than a
        // URL, so they match on that form.
        assertTrue(SapHanaProvider.isSapHanaUrl("cdata.jdbc.saphana.SAPHANADriver"));
        assertTrue(DynamicsCrmProvider.acceptsUrl("jdbc:dynamicscrm:Url=x"));
        assertTrue(Dynamics365Connector.isDynamics365Name("CData.JDBC.Dynamics365.Dynamics365Driver"));
        assertTrue(KafkaConnection.isApacheKafkaUrl("jdbc:apachekafka:BootstrapServers=x"));

        // Including null means each check must return false rather than throw when there is no
        // URL.
        for (String other : new String[] { null, "", "jdbc:h2:mem:" }) {
            assertFalse(AlloyDbProvider.isAlloyDbUrl(other));
            assertFalse(SapHanaProvider.isSapHanaUrl(other));
            assertFalse(DynamicsCrmProvider.acceptsUrl(other));
            assertFalse(Dynamics365Connector.isDynamics365Name(other));
            assertFalse(KafkaConnection.isApacheKafkaUrl(other));
        }
    }
}
