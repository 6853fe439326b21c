#!/bin/bash
# Starts a module's plugin in its own Elasticsearch, one node on 127.0.0.1:9200 (build it first):
#   bash start.sh 001_plugin
set -e
module=$(cd "$1" && pwd)
version=$(sed -n 's:.*<es.version>\(.*\)</es.version>.*:\1:p' "$module/pom.xml")
es=$module/target/elasticsearch-$version

mvn -q -N -f "$(dirname "$0")/pom.xml" org.apache.maven.plugins:maven-dependency-plugin:3.8.1:copy \
    -Dartifact=org.elasticsearch.distribution.integ-test-zip:elasticsearch:$version:zip -DoutputDirectory="$module/target"
rm -rf "$es"
unzip -q "$es.zip" -d "$module/target"
export JAVA_HOME=$(dirname "$(dirname "$(readlink -f "$(which java)")")")
export ES_JAVA_HOME=$JAVA_HOME ES_JAVA_OPTS="-Xms512m -Xmx512m"
plugin=("$module/target/$(basename "$module")"-*.zip)
"$es/bin/elasticsearch-plugin" install --batch "file://$plugin"

options=(-E discovery.type=single-node -E network.host=127.0.0.1 -E http.port=9200
    -E cluster.routing.allocation.disk.threshold_enabled=false)
if [ -d "$es/modules/x-pack-security" ]; then
    options+=(-E xpack.security.enabled=false)
fi
# Elasticsearch refuses to run as root
run=()
if [ "$(id -u)" = 0 ]; then
    id elasticsearch >/dev/null 2>&1 || useradd elasticsearch
    chown -R elasticsearch "$es"
    run=(runuser -u elasticsearch --)
fi
"${run[@]}" "$es/bin/elasticsearch" -d -p "$es/pid" "${options[@]}"

for i in $(seq 120); do
    curl -s http://127.0.0.1:9200 >/dev/null && exit 0
    sleep 1
done
echo "Elasticsearch did not answer; see $es/logs" >&2
exit 1
