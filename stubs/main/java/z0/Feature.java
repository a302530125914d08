/* Stand-in for Play services' obfuscated z0.Feature, which no registry here serves: a feature's name and version. */
package z0;

public class Feature {
    public Feature(String name, long version) {
    }
}
